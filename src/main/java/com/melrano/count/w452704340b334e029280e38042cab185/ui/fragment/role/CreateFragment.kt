/*
 * Shows the user's own roles in a horizontal list under a create button, and opens a chat for a
 * tapped role. initData pads the title bar for the status bar, builds the adapter and requests the
 * role list. The observer in initObserver fills the adapter and hides the title and list when
 * there are no roles. Each time the fragment becomes visible, it first drops any role that
 * RoleCenterActivity reports as deleted, then fetches the list again. Because mineAdapter is only
 * set in initRoleList, adapter calls made before that are skipped.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.role

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseFragment
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.MyRoleListData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.FragmentCreateBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.MainChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.RoleCenterActivity
import com.melrano.count.app.ui.activity.square.CreateRoleActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.mine.MineAdapter
import com.melrano.count.app.viewmodel.square.CreateViewModel

class CreateFragment : BaseFragment<FragmentCreateBinding, CreateViewModel>() {
    /**
     * Nullable because it is only created in initRoleList, and every use goes through ?. so
     * earlier calls are silently ignored.
     */
    private var mineAdapter: MineAdapter? = null
    private val adsViewModel by lazy {
        App.adsViewModel
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentCreateBinding = FragmentCreateBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<CreateViewModel> = CreateViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        viewModel.myRoleListResult.observe(this) { roles ->
            val hasRoles = !roles.isNullOrEmpty()
            binding.tvRoleListTitle.visibility = if (hasRoles) View.VISIBLE else View.GONE
            binding.recyclerView.visibility = if (hasRoles) View.VISIBLE else View.GONE
            mineAdapter?.setData(roles ?: arrayListOf())
            mineAdapter?.notifyDataSetChanged()
        }
    }

    override fun initData() {
        super.initData()
        setupImmersiveStatusBar()
        // The adapter is built before the request, so a list that arrives later has an adapter to
        // land in.
        initRoleList()
        viewModel.getMyRoleList()
    }

    private fun initRoleList() {
        mineAdapter = MineAdapter(mContext)
        binding.recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.adapter = mineAdapter
    }

    private fun setupImmersiveStatusBar() {
        // Pads only the title bar's top to the status bar inset. With a top inset of 63, padding
        // becomes (0, 63, 0, 0), which also zeroes the other three sides.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { _: View, insets: WindowInsetsCompat ->
            val statusBarHeight: Int = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            // Repeated inset dispatches with the same height leave the padding untouched.
            if (binding.titleBar.paddingTop != statusBarHeight) {
                binding.titleBar.setPadding(0, statusBarHeight, 0, 0)
            }
            // Returning the insets unconsumed lets child views still receive them.
            insets
        }
        // Forces a dispatch so the listener runs even if insets were already applied before it was
        // registered.
        ViewCompat.requestApplyInsets(rootView)
    }

    override fun initClick() {
        super.initClick()
        binding.apply {
            createBtn.setOnClickListener {
                val context = requireContext()
                context.startActivity(Intent(context, CreateRoleActivity::class.java))
            }
        }
        // The listener is attached only if mineAdapter already exists when initClick runs.
        mineAdapter?.setOnItemClickListener(object : MineAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: MyRoleListData?) {
                context?.let {
                    val intent = Intent(it, MainChatActivity::class.java)
                    // The role id is passed as a string. A null dataBean or id yields the text
                    // "null", because toString is called on a nullable value.
                    intent.putExtra("aiAdConfigId", dataBean?.id.toString())
                    it.startActivity(intent)
                }
            }
        })
    }

    override fun onFragmentVisibilityChanged(isVisible: Boolean) {
        super.onFragmentVisibilityChanged(isVisible)
        // Runs only on becoming visible, not on being hidden.
        if (isVisible) {
            removeDeletedRoleFromList()
            // 只刷新角色列表
            viewModel.getMyRoleList()
        }
    }

    private fun removeDeletedRoleFromList() {
        // Returns early when no deleted id is reported or the adapter is not built yet.
        val deletedRoleId = RoleCenterActivity.consumeDeletedRoleId() ?: return
        val adapter = mineAdapter ?: return
        val updatedRoles = adapter.dataBean.toMutableList()
        // Ids are compared as strings, so roles with a null id never match. Every matching entry
        // is removed, and the result is true only if at least one was.
        val removed = updatedRoles.removeAll { it.id?.toString() == deletedRoleId }
        // The local removal updates the screen at once, before the refetch in
        // onFragmentVisibilityChanged returns.
        if (removed) {
            adapter.setData(updatedRoles)
            adapter.notifyDataSetChanged()
            val hasRoles = updatedRoles.isNotEmpty()
            binding.tvRoleListTitle.visibility = if (hasRoles) View.VISIBLE else View.GONE
            binding.recyclerView.visibility = if (hasRoles) View.VISIBLE else View.GONE
        }
    }
}
